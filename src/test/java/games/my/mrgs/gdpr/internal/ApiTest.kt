/*
 * Runs the GDPR compliance Api against a local HTTP server. The handler records each query string
 * and answers 200 with JSON only for project 42, and 404 otherwise. A RestClient subclass records
 * each Request so the test can read its timeouts.
 */
package games.my.mrgs.gdpr.internal

import com.sun.net.httpserver.HttpServer
import games.my.mrgs.internal.MRGSHost
import games.my.mrgs.internal.api.Request
import games.my.mrgs.internal.api.Response
import games.my.mrgs.internal.api.RestClient
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class ApiTest {
    private val queries = mutableListOf<String>()
    /**
     * Port 0 lets the system pick a free loopback port, and the Api's host uses whatever port was
     * bound.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/gdpr/compliance") { exchange ->
            val query = exchange.requestURI.query
            queries += query
            // startsWith matches project 42 whatever follows, so queries with or without gdprHash
            // both succeed.
            val (code, body) = if (query.startsWith("projectId=42")) {
                200 to """{"serverTimeUnix": 1700000000, "response": {"version": 3}}"""
            } else {
                404 to "no such project"
            }
            // The bodies are ASCII, so their character count equals the byte length sent.
            exchange.sendResponseHeaders(code, body.length.toLong())
            exchange.responseBody.use { it.write(body.toByteArray()) }
        }
        start()
    }
    private val requests = mutableListOf<Request>()
    private val api = Api(MRGSHost("http://localhost:${server.address.port}"), object : RestClient() {
        override fun execute(request: Request): Response = super.execute(request.also { requests += it })
    })

    /**
     * Stopping with delay 0 frees the port after every test.
     */
    @After
    fun stopServer() = server.stop(0)

    @Test
    fun complianceInfoIsFetchedWithItsHashAndServerTime() {
        val info = runBlocking { api.complianceInfo("42", "abc") }

        assertEquals(listOf("projectId=42&gdprHash=abc"), queries)
        assertEquals(3, info.json.getInt("version"))
        assertEquals(1700000000L, info.json.getLong("serverTimeUnix"))
        // A normal request allows 8000 ms overall and 5000 ms each for connect and read.
        requests.single().timeout.run { assertEquals(listOf(8000L, 5000L, 5000L), listOf(requestTimeout, connectTimeout, readTimeout)) }
    }

    @Test
    fun longRequestWithoutHashAndErrorAnswer() {
        // An empty hash leaves gdprHash out of the query, and a long request raises all three
        // timeouts to 30000 ms.
        runBlocking { api.complianceInfo("42", "", isLongRequest = true) }
        assertEquals(listOf("projectId=42"), queries)
        requests.single().timeout.run { assertEquals(listOf(30000L, 30000L, 30000L), listOf(requestTimeout, connectTimeout, readTimeout)) }

        val error = assertThrows(IOException::class.java) { runBlocking { api.complianceInfo("7") } }
        // A 404 becomes an IOException whose message holds the status code, the reason phrase and
        // the body.
        assertEquals("Couldn't get success response: 404 Not Found no such project", error.message)
        // noRetry: the failed request is made once.
        assertEquals(2, queries.size)
    }
}
