package com.webobjects.foundation;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the NSArray of Apple's WebObjects, which no registry serves: a fixed list of objects.
 */
public class NSArray<E>
{
    private final List<E> objects;

    public NSArray(List<E> objects)
    {
        // Null elements are kept in this stub, unlike WebObjects, which rejects them.
        this.objects = new ArrayList<>(objects);
    }

    public int count()
    {
        return objects.size();
    }

    public E objectAtIndex(int index)
    {
        return objects.get(index);
    }
}
