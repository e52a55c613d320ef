package com.zenrivio.anytrans.viewmodel.expore.audio;

public class AudioCategoryData {
}
