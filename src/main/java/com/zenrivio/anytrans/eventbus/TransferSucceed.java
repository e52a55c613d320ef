/*
 * Declares an empty class whose instances carry nothing but their type.
 */
package com.zenrivio.anytrans.eventbus;

public class TransferSucceed {


}
