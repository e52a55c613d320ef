package com.zenrivio.anytrans.viewmodel;

public class PhotoViewData {
}
