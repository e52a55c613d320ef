/*
 * Declares an empty public class with no fields or methods.
 */
package com.zenrivio.anytrans.view.play.audioplayview;

public class AudioPlayListVIew {
}
