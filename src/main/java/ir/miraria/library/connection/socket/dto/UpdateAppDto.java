/*
 * Also read for the VersionNotSupport push, of which only message is used.
 */
package ir.miraria.library.connection.socket.dto;

/**
 * Pushed by the server when a new version of the app is out.
 */
public class UpdateAppDto extends BaseDto {
    public String message;
}
