/*
 * Stand-in for the game SDK host's params, read from the game's config: key to value.
 */
package com.tanwan.game.sdk;

import java.util.HashMap;
import java.util.Map;

public class TWSDKParams
{
    private final Map<String, String> values;

    public TWSDKParams(Map<String, String> values)
    {
        this.values = new HashMap<>(values);
    }

    /** The value for the key, null when the params lack it. */
    public String getString(String key)
    {
        return values.get(key);
    }
}
