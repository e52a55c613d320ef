package com.zenrivio.anytrans.viewmodel.transfer;

public class TransferHistoryData {
}
