// Stand-in for Paper's PlayerProfile: only what EvraTro calls.
package com.destroystokyo.paper.profile;

import java.util.Set;

public interface PlayerProfile {

    Set<ProfileProperty> getProperties();

    void setProperty(ProfileProperty property);

    boolean removeProperty(String name);
}
