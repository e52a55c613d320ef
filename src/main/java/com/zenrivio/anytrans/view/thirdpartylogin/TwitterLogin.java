/*
 * Declares a class with no members, so it holds no state or behaviour.
 */
package com.zenrivio.anytrans.view.thirdpartylogin;

public class TwitterLogin {
}
