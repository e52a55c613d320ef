package com.zenrivio.anytrans.cmodel.phonetransport;

public class TransferSessionData {
}
