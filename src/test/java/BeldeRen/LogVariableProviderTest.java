package BeldeRen;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class LogVariableProviderTest {
   @Test
   void settingASubNameLogsItAtThatLevel() {
      List<String> logged = new ArrayList<>();
      ExecutionContext context = new ExecutionContext();
      context.source.name = "script.rsb";
      context.logger = (source, level, text) -> logged.add(source + " " + level + " " + text);
      LogVariableProvider log = new LogVariableProvider(context);
      // Sub-names ignore case and are logged in lower case; a debug value is neither logged nor
      // kept and reads back null, while an unset level reads "".
      log.setValue("Warning", "slow page");
      log.setValue("debug", "ignored");
      assertEquals(List.of("script.rsb warning slow page"), logged);
      assertEquals("slow page", log.getValue("warning", false));
      assertEquals("", log.getValue("info", false));
      assertNull(log.getValue("debug", false));
      assertSame(log, log.resolve("_log.info", false));
   }
}
