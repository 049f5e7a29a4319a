package BeldeRen;

/** Receives the sign-in client's events from ApiClient2. */
public interface ClientListener extends ClientCallback {
}
