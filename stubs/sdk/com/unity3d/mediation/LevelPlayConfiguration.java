// Stand-in for the LevelPlay SDK's LevelPlayConfiguration: what a successful init reports. This
// app reads nothing from it.
package com.unity3d.mediation;

public class LevelPlayConfiguration {
    LevelPlayConfiguration() {
    }
}
