/*
 * Declares the backend endpoints that ApiFactory turns into a Retrofit client. Every path starts
 * with a slash, so Retrofit resolves it against the host of the base URL and drops any path the
 * base URL carries. Most calls are suspend functions returning Response, so callers check
 * isSuccessful and read body themselves. refreshAccessToken and getGame return Call objects, to be
 * run with execute or enqueue. InitCallback implements Callback for a Game call.
 */
package app.nornevo

import io.nornevo.android.service.entity.EscsMetadata
import io.nornevo.android.service.entity.FindNextMatchPayload
import io.nornevo.android.service.entity.Game
import io.nornevo.android.service.entity.InGameRewards
import io.nornevo.android.service.entity.MyPlayerInfo
import io.nornevo.android.service.entity.RefreshToken
import io.nornevo.android.service.entity.RefreshTokenResult
import io.nornevo.android.service.entity.Round
import io.nornevo.android.service.entity.RoundProgress
import io.nornevo.android.service.entity.RoundProgressResponse
import io.nornevo.android.service.entity.TournamentRequest
import io.nornevo.android.service.entity.TournamentsRoot
import io.nornevo.android.service.entity.configmodel.UserConfigRequest
import io.nornevo.android.service.entity.configmodel.UserConfigResponse
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface EscsApi {

    @GET("/application-metadata/common")
    suspend fun getCommonMetadata(
        @Query("gameid") gameId: String
    ): Response<EscsMetadata>

    @GET("/players/me")
    suspend fun getMyPlayerInfo(): Response<MyPlayerInfo>

    @GET("/players/me/games/{game_id}/ingame-rewards")
    suspend fun getInGameRewards(
        @Path("game_id") gameId: String
    ): Response<InGameRewards>

    /**
     * AuthHeaderInterceptor matches exactly this path and sends it without the bearer header.
     */
    @POST("/players/authorize/refresh")
    fun refreshAccessToken(@Body token: RefreshToken): Call<RefreshTokenResult>

    @GET("/games/{public_key}")
    fun getGame(@Path("public_key") publicKey: String): Call<Game>

    @POST("/v2/round-result/add")
    suspend fun addRoundResult(
        @Body roundProgress: RoundProgress
    ): Response<RoundProgressResponse>

    /**
     * With Response<Any>, Gson parses the body into generic maps, lists or primitives, so callers
     * get only a loosely typed value.
     */
    @POST("/v2/tournament-participant-queue/join-to-queue")
    suspend fun joinQueue(
        @Body queueBody: FindNextMatchPayload
    ): Response<Any>

    @POST("/tournaments/{tournament_id}/rounds")
    suspend fun createRound(
        @Path("tournament_id") tournamentId: String
    ): Response<Round>

    /**
     * The score map is sent as a JSON object of string keys to numbers.
     */
    @PUT("/tournaments/{tournament_id}/rounds/{round_id}")
    suspend fun updateRoundScore(
        @Path("tournament_id") tournamentId: String,
        @Path("round_id") roundId: String,
        @Body score: Map<String,Double>
    ): Response<Round>

    @POST("/v2/player-game-metadata/set")
    suspend fun setPlayerMetadata(
        @Body metadata: UserConfigRequest
    ): Response<UserConfigResponse>

    @POST("/v2/tournament/get")
    suspend fun getTournaments(
        @Body request: TournamentRequest
    ): Response<TournamentsRoot>
}
