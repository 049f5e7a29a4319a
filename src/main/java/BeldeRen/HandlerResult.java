package BeldeRen;

/** The answer of a {@link FilterHandler} step. */
public class HandlerResult {
    private final HandlerStatus status;

    public HandlerResult(HandlerStatus status) { this.status = status; }

    public HandlerStatus getStatus() { return status; }
}
