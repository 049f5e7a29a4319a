package BeldeRen;

/** A function from strings to a string. */
public interface StringFunction {
    String execute(String[] args) throws CommandException;
}
