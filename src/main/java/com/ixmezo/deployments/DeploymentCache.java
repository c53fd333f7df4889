/*
 * Remembers recently submitted values per variable name in one process-wide instance, so the run
 * form can offer them again. Each key maps to a queue of distinct values in insertion order,
 * capped at 40, with the oldest dropped first.
 */
package com.ixmezo.deployments;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.log4j.Logger;

public class DeploymentCache
{
    private static DeploymentCache instance = null;
    private static final Logger log=Logger.getLogger(DeploymentCache.class);
    ConcurrentHashMap<String,ConcurrentLinkedQueue<String>> cache = null;

    private DeploymentCache()
    {
        this.cache = new ConcurrentHashMap<String,ConcurrentLinkedQueue<String>>();
    }

    /**
     * Creates the single instance lazily. The method is synchronized so that concurrent first
     * calls share one instance.
     */
    public static synchronized DeploymentCache getInstance()
    {

        if (instance == null)
        {
            instance = new DeploymentCache();
        }
        return instance;
    }

    public void add(String key,String value)
    {
        // Blank values, and keys containing password in any letter case, are never stored.
        if(value == null || value.trim().length() == 0)
            return;

        if(key.toLowerCase().contains("password"))
        {
            return ;
        }
        synchronized (cache)
        {
            ConcurrentLinkedQueue<String> values = cache.get(key);
            if(values == null)
                values = new ConcurrentLinkedQueue<String>();

            // A repeated value is neither added again nor moved, so it keeps its age. The 41st
            // distinct value evicts the first one.
            if(!values.contains(value))
                values.add(value);


            // Keep at most 40 values per key, dropping the oldest
            if(values.size()>40)
            {
                values.poll();
            }
            cache.put(key,values);
            log.info("Added to cache "+key);
            }
    }

    public Iterator iterator(String key)
    {
        return cache.get(key).iterator();
    }

    /**
     * Returns null for a key that was never added.
     */
    public ConcurrentLinkedQueue<String> getValues(String s)
    {
        return cache.get(s);
    }
}
