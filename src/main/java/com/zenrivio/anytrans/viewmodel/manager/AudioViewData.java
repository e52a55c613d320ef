package com.zenrivio.anytrans.viewmodel.manager;

public class AudioViewData {
}
