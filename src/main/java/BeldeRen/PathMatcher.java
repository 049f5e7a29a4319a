package BeldeRen;

import java.util.Vector;

/**
 * Matches nodes against a path pattern.
 */
class PathMatcher {
    /**
     * 0 is exact node match, 1 is a single name, 2 is segmented path, 3 matches anything.
     */
    private int mode;
    private TextBuffer pathBuffer = new TextBuffer();
    private NodeMatcher nodeMatcher = new NodeMatcher();
    private Vector segmentMatchers = new Vector(); // NodeMatcher objects
    private Vector backtrackStack = new Vector(); // RuleMatcher objects

    public PathMatcher() {
        reset();
    }

    /**
     * Reset matching engine to start a new match
     */
    public void reset() {
        mode = 0; // Exact
        pathBuffer.clear(); // Clear path
        nodeMatcher.reset();
        segmentMatchers.clear();
        backtrackStack.clear();
    }

    /**
     * Return the pattern to match
     */
    public String getPath() {
        return pathBuffer.get();
    }

    /**
     * Parses the pattern.
     *
     * @return error code, 0=ok
     */
    public int parsePattern(String pattern) {
        // On error, mode keeps the value set by reset().
        reset(); // Reset parameters

        TextBuffer pb = new TextBuffer(); // Temp path buffer
        pb.set(pattern); // Set from pattern
        pb.normalize(); // Normalize

        // The raw pattern is stored, not the normalized one.
        pathBuffer.set(pattern); // Store pattern

        int err = 0; // Error code
        // An empty pattern or "/" after normalizing matches every node.
        if (pb.length() == 0 || pb.equals("/")) { // Not a path
            mode = 3; // Match any
        } else if (pb.contains("@")) {
            err = nodeMatcher.parse(pattern); // Parse pattern
            if (err == 0)
                mode = 0; // Exact match
        } else if (pb.contains("/")) { // Path to match
            // Parse segments.
            TextBuffer segment = new TextBuffer();
            Tokenizer t = new Tokenizer(); // Use for tokenizing
            t.init(pattern, "/");
            while (t.hasMore()) {
                segment.set(t.next()); // Next segment
                segment.normalize(); // Normalize
                // Empty segments are skipped, so "/a//b/" gives the same segments as "a/b".
                if (segment.length() > 0) { // Skip empty segments
                    NodeMatcher matcher = new NodeMatcher();
                    err = matcher.parse(segment.get()); // Parse segment
                    if (err != 0)
                        return err; // Fail.
                    segmentMatchers.add(matcher); // Add new segment
                }
            }
            if (err == 0)
                mode = 2; // Segmented match
        } else { // No path components... just names
            err = nodeMatcher.parse(pattern); // Parse pattern
            // A single name may not be deep or a wildcard; that is reported as error 1.
            if (nodeMatcher.isDeep() || nodeMatcher.isWildcard())
                err = 1; // Not allowed for path match
            if (err == 0)
                mode = 1; // Node match
        }
        return err; // 0 for ok
    }

    /**
     * Return true if node matches
     */
    public boolean matches(FilterStateHolder node) {
        if (mode == 3) // Any if empty
            return true;
        if (mode == 0) // Exact node match
            return nodeMatcher.matchesExact(node);

        if (mode == 1) // Match against segment match
            return nodeMatcher.matchesSegment(node);

        // mode == 2 segmented match
        if (backtrackStack.size() == 0) // Nothing matched so far
            return false;

        // Last partial match
        RuleMatcher match = ((RuleMatcher) backtrackStack.lastElement());

        // An entry is tested against its segment only after replaceNode has set its target. Until
        // then it cannot advance, and once every level is used it matches only its own node, or
        // any node if no target was set.
        if (match.getTargetObject() == null || match.getLevel() >= segmentMatchers.size()) {
            if (match.getLevel() >= segmentMatchers.size()) // No more segments to evaluate
                return match.getTargetObject() == null || match.getCurrentObject() == node;
        } else {
            NodeMatcher segmentMatcher = (NodeMatcher) segmentMatchers.get(match.getLevel()); // Get current segment matcher
            if (match.matches(node, segmentMatcher)) {
                // Node matched this level, go on to the next one
                if (match.getLevel() == segmentMatchers.size() - 1) { // On last = full match!
                    return true;
                } else {
                    // On a partial match, a new entry one level deeper starts at this node.
                    RuleMatcher next = new RuleMatcher();
                    next.setCurrentObject(node);
                    next.setLevel(match.getLevel() + 1); // One deeper


                    backtrackStack.add(next); // Add next match item
                }
            }
        }

        // Can't match at this level yet
        return false;
    }

    /**
     * Records that node1 was replaced by node2; a null node1 starts a new match at the root.
     */
    public void replaceNode(FilterStateHolder node1, FilterStateHolder node2) {
        if (mode != 2)
            return; // Only for segmented matching

        // A null node1 restarts matching at the root. Mode 2 is expected to have at least one
        // segment.
        if (node1 == null) { // Start at root
            backtrackStack.clear(); // Clear path, start over
            RuleMatcher rm = new RuleMatcher();
            rm.setCurrentObject(node2);
            NodeMatcher nodeMatcher = (NodeMatcher) segmentMatchers.get(0);
            boolean probe = false;
            // A deep or wildcard first segment starts at level 0
            if (nodeMatcher.isDeep() || nodeMatcher.isWildcard()) {
                rm.setLevel(0);
                probe = true;
            } else {
                if (nodeMatcher.matchesSegment(node2)) {
                    rm.setLevel(1);
                    probe = true;
                }
            }

            if (probe)
                backtrackStack.add(rm); // Add starter match item
            return;
        }

        // The entry for node1 gets node2 as its target, and every later entry is dropped.
        for (int i = 0; i < backtrackStack.size(); i++) {
            RuleMatcher iter = ((RuleMatcher) backtrackStack.get(i)); // Get current match
            if (iter.getCurrentObject() == node1) { // Current object found
                iter.setTargetObject(node2);
                for (int j = backtrackStack.size() - 1; j > i; j--) // Drop later matches
                    backtrackStack.removeElementAt(j);
            }
        }
    }
}
