/*
 * Static action names shared by ActivationActivity, NetworkService and the app's receivers; each
 * must be assigned before use.
 */
package ir.miraria.library.receiver;

/**
 * Broadcast actions about the activation. The application assigns its own action names.
 */
public class SamimAction {

    public static String ACTIVATION_EXPIRED;
    public static String ACTIVATION_SUCCESSFUL;
    public static String ACTIVATION_NULL;
}
