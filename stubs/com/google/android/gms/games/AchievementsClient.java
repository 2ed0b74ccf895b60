// Stand-in for the Play Games achievements client (see Games): keeps what it is given.
package com.google.android.gms.games;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AchievementsClient {
    public static final Set<String> unlocked = new HashSet<>();
    public static final Map<String, Integer> steps = new HashMap<>();

    public void unlockImmediate(String id) {
        unlocked.add(id);
    }

    public void setStepsImmediate(String id, int numSteps) {
        steps.put(id, numSteps);
    }
}
