/*
 * Holds a list of PlayerParams. The setter keeps the caller's own list, so later changes to that
 * list show through the getter.
 */
package io.nornevo.android.unity.entity;

import io.nornevo.android.service.entity.configmodel.PlayerParams;

import java.util.List;

public class InternalEscsPlayerParamsContainer {
    List<PlayerParams> playerParams;

    public List<PlayerParams> getPlayerParams() {
        return playerParams;
    }

    public void setPlayerParams(List<PlayerParams> playerParams) {
        this.playerParams = playerParams;
    }
}
