package app.nornevo

import io.nornevo.android.service.EscsService

// Fetches the tournament data from the service.
suspend fun fetchTournamentData() = EscsService.getTournamentData()
