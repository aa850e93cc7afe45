/*
 * Serializable, so both a request and its Result travel inside Bundles between screens and the
 * service. NetworkService finds the reply type by appending "$Result" to the concrete class name,
 * so each request class declares its own nested Result.
 */
package ir.miraria.library.connection.socket.dto;

import java.io.Serializable;

/**
 * Base of every request and pushed DTO. A request's reply is its nested {@code Result} class.
 */
public class BaseDto implements Serializable {
    /**
     * Echoed back as {@link Result#arg1Response}; automatic refreshes set it to {@link #autoId}.
     */
    public int arg1;
    public int autoId = 1;
    /**
     * Local database id of the record a pushed DTO was stored as.
     */
    public long modelId;

    public static class Result implements Serializable {
        public boolean isSuccessful;
        public String baseMessage;
        public int arg1Response;
        public int autoIdResponse = 1;
    }
}
