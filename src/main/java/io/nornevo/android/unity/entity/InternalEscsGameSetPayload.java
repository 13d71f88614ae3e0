/*
 * A mutable bean for one game set: its teams, the set, match, round and tournament ids, a global
 * metadata string and an end time. Each getter and setter is plain with no checks, so any field
 * reads as null until it is set.
 */
package io.nornevo.android.unity.entity;

import java.util.List;

public class InternalEscsGameSetPayload {
    /**
     * The setter stores the caller's list and the getter returns that same list, so changes made
     * through either one are visible to both.
     */
    private List<InternalEscsTeam> teams;

    private String setId;
    private String matchId;
    private String roundId;
    private String globalMetadata;

    private String tournamentId;
    /**
     * A boxed Long, so an unset end time reads as null, not zero. Unboxing it without checking
     * would throw.
     */
    private Long setEndTimeUnix;

    public List<InternalEscsTeam> getTeams() {
        return teams;
    }

    public void setTeams(List<InternalEscsTeam> teams) {
        this.teams = teams;
    }

    public String getSetId() {
        return setId;
    }

    public void setSetId(String setId) {
        this.setId = setId;
    }

    public String getMatchId() {
        return matchId;
    }

    public void setMatchId(String matchId) {
        this.matchId = matchId;
    }

    public String getRoundId() {
        return roundId;
    }

    public void setRoundId(String roundId) {
        this.roundId = roundId;
    }

    public String getGlobalMetadata() {
        return globalMetadata;
    }

    public void setGlobalMetadata(String globalMetadata) {
        this.globalMetadata = globalMetadata;
    }

    public String getTournamentId() {
        return tournamentId;
    }

    public void setTournamentId(String tournamentId) {
        this.tournamentId = tournamentId;
    }

    public Long getSetEndTimeUnix() {
        return setEndTimeUnix;
    }

    public void setSetEndTimeUnix(Long setEndTimeUnix) {
        this.setEndTimeUnix = setEndTimeUnix;
    }
}
