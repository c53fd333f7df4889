// Stand-in for the host's API: keeps each setting in memory under its context and key.
package com.atlassian.bandana;

import com.atlassian.bamboo.bandana.PlanAwareBandanaContext;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BandanaManager
{
    private final Map<List<Object>, Object> values = new ConcurrentHashMap<>();

    public void setValue(PlanAwareBandanaContext context, String key, Object value)
    {
        values.put(List.of(context, key), value);
    }

    public Object getValue(PlanAwareBandanaContext context, String key)
    {
        return values.get(List.of(context, key));
    }
}
