package BeldeRen;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/** One HTTP request as the StatementCore builds it: the URL, the target (path and query), header lines and body. */
public class ExecutionRequest {
   URI url;
   String target;
   final List<String> headers = new ArrayList<>();
   byte[] body;
}
