/*
 * Pins down what DeploymentCache keeps. A blank value, and a value under a key such as
 * db_Password, are not stored at all. A repeated value is stored once, and a key holds at most
 * forty values.
 */
package com.ixmezo.deployments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DeploymentCacheTest
{
    private final DeploymentCache cache = DeploymentCache.getInstance();

    @Test
    public void keepsNoBlankValueAndNoPassword()
    {
        cache.add("blank_key", "  ");
        cache.add("db_Password", "secret");
        assertNull(cache.getValues("blank_key"));
        assertNull(cache.getValues("db_Password"));
    }

    @Test
    public void keepsEachValueOnceAndAtMostFortyAKey()
    {
        cache.add("once_key", "a");
        cache.add("once_key", "a");
        assertEquals(List.of("a"), new ArrayList<>(cache.getValues("once_key")));

        // Forty-one values v0 to v40 go in. The oldest, v0, is dropped, so forty remain and the
        // head of the queue is v1.
        for (int i = 0; i <= 40; i++)
        {
            cache.add("full_key", "v" + i);
        }
        assertEquals(40, cache.getValues("full_key").size());
        assertEquals("v1", cache.getValues("full_key").peek());
    }
}
