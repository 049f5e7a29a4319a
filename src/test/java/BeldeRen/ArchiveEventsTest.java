package BeldeRen;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

class ArchiveEventsTest {
   /**
    * Builds one argument per parameter type. Any type not listed must be an array, or
    * getComponentType() gives null and newInstance throws. A new parameter type in the sink needs
    * its own case here.
    */
   static Object sample(Class<?> t) {
      if (t == int.class) return 7;
      if (t == long.class) return 9L;
      if (t == boolean.class) return true;
      if (t == String.class) return "s";
      return java.lang.reflect.Array.newInstance(t.getComponentType(), 1);
   }

   @Test
   void forwardsEveryArchiveEventWithItsArguments() throws Exception {
      List<String> heard = new ArrayList<>();
      ArchiveEventListener listener = (ArchiveEventListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ArchiveEventListener.class},
         (proxy, m, args) -> { heard.add(m.getName() + Arrays.deepToString(args)); return null; });
      EventForwarder2 forwarder = new EventForwarder2(listener);
      EventForwarder2 silent = new EventForwarder2();
      List<String> sent = new ArrayList<>();
      for (Method m : ArchiveEventSink.class.getMethods()) {
         Object[] args = Arrays.stream(m.getParameterTypes()).map(ArchiveEventsTest::sample).toArray();
         m.invoke(forwarder, args);
         // A forwarder with no listener must accept every event without throwing.
         m.invoke(silent, args);
         sent.add(m.getName() + Arrays.deepToString(args));
      }
      // 24 is the number of methods on ArchiveEventSink. The listener must hear each one once, in
      // call order and with the same arguments.
      assertEquals(24, sent.size());
      assertEquals(sent, heard);
   }

   @Test
   void looksUpExpressionsAndReturnsNothingForABadOne() {
      EventForwarder2 forwarder = new EventForwarder2();
      assertEquals("7", forwarder.lookup("3 + 4"));
      assertEquals("ab", forwarder.lookup("'a' + 'b'"));
      // An expression that does not parse gives an empty string rather than an exception.
      assertEquals("", forwarder.lookup("3 +"));
   }

   @Test
   void scriptEngineThrowsWhenAskedAndKeepsTheOutput() {
      ScriptEngine engine = new ScriptEngine(null, null);
      engine.setSource("function twice(x) { return 2 * x; }");
      engine.setInputBytes("line".getBytes());
      assertEquals("10", engine.evaluate("twice(5)"));
      engine.evaluate("print('out')");
      assertEquals("out", new String(engine.getOutputBytes()).trim());
      // Unlike EventForwarder2.lookup, the engine throws on a syntax error, with code 103.
      assertEquals(103, assertThrows(EngineCheckedException.class, () -> engine.evaluate("nope(")).getCode());
   }
}
