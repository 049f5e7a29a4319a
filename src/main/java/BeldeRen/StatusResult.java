package BeldeRen;

/** A {@link HandlerResult} with just a status. */
public class StatusResult extends HandlerResult {
    public StatusResult(HandlerStatus status) { super(status); }
}
