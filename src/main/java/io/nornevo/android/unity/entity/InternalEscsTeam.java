/*
 * Plain bean: members is null until setMembers is called, and the list is kept by reference, so
 * later changes to it show through getMembers.
 */
package io.nornevo.android.unity.entity;

import io.nornevo.android.service.entity.Participant;

import java.util.List;

/**
 * One team of a game set: the participant list it is given, kept as it is.
 */
public class InternalEscsTeam {
    private List<Participant> members;

    public List<Participant> getMembers() {
        return members;
    }

    public void setMembers(List<Participant> members) {
        this.members = members;
    }
}
