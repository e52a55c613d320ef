package com.zenrivio.anytrans.play.audio;

public class PlayManager {
}
