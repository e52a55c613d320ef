package com.zenrivio.protocol.request.photo;

public class PhotoDeleteAlbumRequestData {
}
