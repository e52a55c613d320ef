package com.zenrivio.anytrans.presenter;

public class BasePresenter<T> {
}
