/*
 * Tracks the current target of a traversal and decides whether a definition matches it by path,
 * count and template. setTargetObject counts every target, and also counts those matching the
 * stored path when one is set. matches compares the definition's count with those counters.
 */
package BeldeRen;

class RuleMatcher
{
    private int level;
    private FilterStateHolder currentObject;
    private FilterStateHolder targetObject;
    private int objectCount;
    private TextBuffer pathBuffer = new TextBuffer();
    private int matchCount;

    public RuleMatcher()
    {
        reset();
    }

    public void reset()
    {
        pathBuffer.clear();
        objectCount = 0;
        matchCount = 0;
        // level starts at -1; this class only stores and returns it.
        level = -1;
        currentObject = null;
        targetObject = null;
    }

    public int getLevel()
    {
        return level;
    }

    public FilterStateHolder getCurrentObject()
    {
        return currentObject;
    }

    public FilterStateHolder getTargetObject()
    {
        return targetObject;
    }

    public void setLevel(int level)
    {
        this.level = level;
    }

    public void setCurrentObject(FilterStateHolder currentObject)
    {
        this.currentObject = currentObject;
    }

    public void appendPath(String path)
    {
        // Replaces, rather than extends, the stored path that later setTargetObject calls count
        // matches against.
        pathBuffer.setValue(path);
    }

    public void setTargetObject(FilterStateHolder targetObject)
    {
        this.targetObject = targetObject;
        objectCount++;

        // With no stored path, matchCount stays as it is and only objectCount grows.
        if (pathBuffer.length() > 0)
        {
            if (isPathMatch(targetObject, pathBuffer.value()))
            {
                matchCount++;
            }
        }
    }

    /**
     * Only the object last passed to setTargetObject can match, compared by reference. With a
     * path, the count is checked against matchCount; without one, against objectCount. For
     * example, a count of 2 with no path matches only the second target set since the last reset.
     */
    public boolean matches(FilterStateHolder xmlData, NodeMatcher definition)
    {
        // Only the current target object can match
        if (targetObject == xmlData)
        {
            // Check if a path match is required and fails
            if (definition.hasPath() && !(isPathMatch(xmlData, definition.getPath())))
            {
                return false;
            }

            // Now check if the count is specified and fails
            if (definition.hasCount())
            {
                if (definition.hasPath())
                {
                    if (matchCount != definition.getCount())
                    {
                        return false;
                    }
                }
                else
                {
                    if (objectCount != definition.getCount())
                    {
                        return false;
                    }
                }
            }

            // Now check the custom Template, if it is provided
            if (definition.hasTemplate())
            {
                if (!(definition.matchesTemplate(xmlData)))
                {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Matches when the buffer holding path equals the object's text, or when that text ends with
     * ":" plus path and is longer; e.g. path "Item" accepts "ns:Item" but not "xItem". The local
     * pathBuffer shadows the field.
     */
    private boolean isPathMatch(FilterStateHolder xmlData, String path)
    {
        TextBuffer pathBuffer = new TextBuffer();
        pathBuffer.setValue(path);
        if (pathBuffer.equals(xmlData.getText()))
        {
            return true;
        }
        TextBuffer xmlDataName = new TextBuffer();
        xmlDataName.append(xmlData.getText());
        TextBuffer pathName = new TextBuffer();
        pathName.append(":");
        pathName.append(pathBuffer.value());
        if (pathName.length() < xmlDataName.length() && xmlDataName.endsWith(pathName.value()))
        {
            return true;
        }

        return false;
    }
}
