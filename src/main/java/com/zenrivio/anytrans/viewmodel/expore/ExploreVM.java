package com.zenrivio.anytrans.viewmodel.expore;

public class ExploreVM {
}
