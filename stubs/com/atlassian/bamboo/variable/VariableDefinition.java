// Stand-in for the host's API: a variable's key and value.
package com.atlassian.bamboo.variable;

public class VariableDefinition
{
    private final String key;
    private final String value;

    public VariableDefinition(String key, String value)
    {
        this.key = key;
        this.value = value;
    }

    public String getKey()
    {
        return key;
    }

    public String getValue()
    {
        return value;
    }
}
