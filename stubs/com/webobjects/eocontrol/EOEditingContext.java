package com.webobjects.eocontrol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the EOEditingContext of Apple's WebObjects, which no registry serves: holds the enterprise objects
 * that the model puts into it and hands them back.
 */
public class EOEditingContext
{
    private final List<Object> objects = new ArrayList<>();

    public void insertObject(Object object)
    {
        objects.add(object);
    }

    public List<Object> registeredObjects()
    {
        return Collections.unmodifiableList(objects);
    }
}
