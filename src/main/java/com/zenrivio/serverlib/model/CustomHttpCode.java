package com.zenrivio.serverlib.model;

import fi.iki.elonen.NanoHTTPD;

/**
 * The status codes the models answer with. It is handed straight to NanoHTTPD as the status of a
 * response, so getDescription gives the text of the status line ("200 OK").
 */
public enum CustomHttpCode implements NanoHTTPD.Response.IStatus {
    OK(200, "OK"),
    PARTIAL_CONTENT(206, "Partial Content"),
    BAD_REQUEST(400, "Bad Request"),
    UNAUTHORIZED(401, "Unauthorized"),
    FORBIDDEN(403, "Forbidden"),
    NOT_FOUND(404, "Not Found"),
    CONFLICT(409, "Conflict"),
    INTERNAL_ERROR(500, "Internal Server Error");

    private final int requestStatus;
    private final String description;

    CustomHttpCode(int requestStatus, String description) {
        this.requestStatus = requestStatus;
        this.description = description;
    }

    @Override
    public String getDescription() {
        return requestStatus + " " + description;
    }

    @Override
    public int getRequestStatus() {
        return requestStatus;
    }
}
