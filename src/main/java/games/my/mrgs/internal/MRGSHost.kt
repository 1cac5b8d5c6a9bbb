package games.my.mrgs.internal

/**
 * The URLs of the SDK's server, on the base URL given to it, e.g. "https://sdk-portal.example".
 */
class MRGSHost(private val baseUrl: String) {

    fun complianceInfo(projectId: String): String = "$baseUrl/gdpr/compliance?projectId=$projectId"
}
