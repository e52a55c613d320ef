package com.zenrivio.anytrans.play.video;

public class VideoMediaPlayer {
}
