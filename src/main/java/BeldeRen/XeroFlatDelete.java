package BeldeRen;

/** The Files and Projects delete worker XeroRequest runs: XeroDeleteCommand. */
public class XeroFlatDelete extends XeroDeleteCommand {
}
