package BeldeRen;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The element-path matcher's rules, fed as a streaming parser does: replaceNode(parent, node), then matches(node). */
class PathMatcherTest {
   static FilterStateHolder node(String name, String... attributes) {
      FilterStateHolder n = new FilterStateHolder();
      n.setText(name);
      // Attributes come as name, value pairs; an odd count would index past the end.
      for (int i = 0; i < attributes.length; i += 2) {
         n.addName(attributes[i], attributes[i + 1]);
      }
      return n;
   }

   /** Whether the last of the nodes, each the child of the one before, matches the pattern. */
   static boolean matchesChain(String pattern, FilterStateHolder... chain) {
      PathMatcher m = new PathMatcher();
      // parsePattern returns 0 for a pattern it accepts and 1 for one it rejects.
      assertEquals(0, m.parsePattern(pattern));
      // The root is announced with a null parent.
      m.replaceNode(null, chain[0]);
      boolean result = m.matches(chain[0]);
      for (int i = 1; i < chain.length; i++) {
         m.replaceNode(chain[i - 1], chain[i]);
         result = m.matches(chain[i]);
      }
      return result;
   }

   @Test
   void segmentedPathsMatchLevelByLevel() {
      FilterStateHolder response = node("Response"), attachments = node("Attachments"), attachment = node("api:Attachment");
      assertTrue(matchesChain("Response/Attachments/Attachment", response, attachments, attachment));
      assertFalse(matchesChain("Response/Attachments/Attachment", response, node("Invoices"), node("Attachment")));
      assertTrue(matchesChain("/Response/Attachments/Attachment", response, attachments, attachment));
      assertFalse(matchesChain("/Response/Attachments/Attachment", node("Other"), attachments, attachment));
      // With a leading slash the path is anchored at the root, so a one-step pattern matches the
      // root and not its child.
      assertTrue(matchesChain("/Response", response) && !matchesChain("/Response", response, attachments));
      PathMatcher second = new PathMatcher();
      second.parsePattern("Invoices/*[2]");
      FilterStateHolder invoices = node("Invoices"), first = node("Invoice"), next = node("Invoice");
      second.replaceNode(null, invoices);
      // The [2] position counts children of one parent. Each replaceNode under invoices advances
      // it, so the first child fails and the second matches.
      second.replaceNode(invoices, first);
      assertFalse(second.matches(first));
      second.replaceNode(invoices, next);
      assertTrue(second.matches(next), "the second child");
      assertTrue(matchesChain("*/Attachments", node("Root"), node("Any"), attachments), "a wildcard first step starts below the root");
   }

   @Test
   void nameAttributeAndEmptyPatterns() {
      PathMatcher m = new PathMatcher();
      m.parsePattern("Attachment");
      // Without replaceNode the name is checked on the node alone. A prefix such as api: is
      // ignored, but a longer name does not match.
      assertTrue(m.matches(node("Attachment")) && m.matches(node("api:Attachment")) && !m.matches(node("Attachments")));
      m.parsePattern("Item[@type='pdf']");
      assertTrue(m.matches(node("Item", "type", "pdf")));
      assertFalse(m.matches(node("Item", "type", "xml")) || m.matches(node("Item")));
      // An empty pattern matches every node.
      m.parsePattern("");
      assertTrue(m.matches(node("Anything")));
      assertEquals(1, m.parsePattern("*"), "a node pattern can't be a wildcard");
      assertEquals(1, m.parsePattern("a/[x/b"));
   }
}
