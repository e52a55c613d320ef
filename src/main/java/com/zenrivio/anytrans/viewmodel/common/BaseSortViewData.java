package com.zenrivio.anytrans.viewmodel.common;

public class BaseSortViewData {
}
