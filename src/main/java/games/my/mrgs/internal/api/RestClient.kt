/*
 * A small blocking HTTP client with a builder DSL: request builds a Request, and execute runs it
 * with retries. Each attempt runs the connection on a pooled thread, so a deadline for the whole
 * request can be enforced. Response carries the code, message and body text.
 */
package games.my.mrgs.internal.api

import java.io.IOException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * Runs HTTP requests built with [request].
 */
open class RestClient {
    /**
     * A cached pool gives each running attempt its own thread and reuses threads once they are
     * idle.
     */
    private val executor = Executors.newCachedThreadPool()

    /**
     * Makes up to maxAttempts attempts while they fail with IOException; each attempt must end
     * within requestTimeout.
     */
    open fun execute(request: Request): Response {
        var attempt = 1
        while (true) {
            try {
                return executeOnce(request)
            } catch (e: IOException) {
                // E.g. with maxAttempts 3, failures on attempts 1 and 2 retry and the third
                // rethrows; noRetry sets 1, so the first failure is thrown. Only an IOException
                // retries; other exceptions pass straight out.
                if (attempt++ >= request.retry.maxAttempts) throw e
            }
        }
    }

    private fun executeOnce(request: Request): Response {
        val connection = URL(request.url).openConnection() as HttpURLConnection
        connection.requestMethod = request.method
        // The Long millisecond limits are narrowed to Int, which HttpURLConnection takes.
        connection.connectTimeout = request.timeout.connectTimeout.toInt()
        connection.readTimeout = request.timeout.readTimeout.toInt()
        val call = executor.submit<Response> {
            val code = connection.responseCode
            // Codes of 400 and above read the error stream, which may be null and then gives a
            // null body.
            val stream = if (code < 400) connection.inputStream else connection.errorStream
            Response(code, connection.responseMessage, stream?.bufferedReader()?.use { it.readText() })
        }
        try {
            // Blocks the caller for up to requestTimeout ms, on top of the separate connect and
            // read limits.
            return call.get(request.timeout.requestTimeout, TimeUnit.MILLISECONDS)
        } catch (e: TimeoutException) {
            // Cancelling interrupts the worker, and the timeout becomes an IOException, so execute
            // retries it.
            call.cancel(true)
            throw SocketTimeoutException("Request to ${request.url} took over ${request.timeout.requestTimeout} ms")
        } catch (e: ExecutionException) {
            // Worker failures are unwrapped: an IOException is rethrown as it is, and anything
            // else is wrapped in one, so both are retried.
            throw e.cause as? IOException ?: IOException(e.cause)
        } finally {
            // Runs on every outcome, which also closes a connection that a cancelled worker may
            // still be using.
            connection.disconnect()
        }
    }
}

class Request {
    var url: String = ""
        private set
    var method: String = "GET"
        private set
    val timeout = Timeout()
    val retry = Retry()

    fun url(url: String) {
        this.url = url
    }

    fun get() {
        method = "GET"
    }
}

/**
 * Limits in milliseconds: the whole request, the connect and each read.
 */
class Timeout {
    var requestTimeout: Long = 10000L
    var connectTimeout: Long = 10000L
    var readTimeout: Long = 10000L
}

class Retry {
    var maxAttempts: Int = 3
        private set

    fun noRetry() {
        maxAttempts = 1
    }
}

class Response(private val code: Int, private val message: String?, private val body: String?) {
    val isSuccessful: Boolean
        get() = code in 200..299

    fun code(): Int = code

    fun message(): String? = message

    fun body(): String? = body
}

/**
 * E.g. client.request { url(u); retry { noRetry() } } builds, configures and executes a request in
 * one call.
 */
fun RestClient.request(block: Request.() -> Unit): Response = execute(Request().apply(block))

fun Request.timeout(block: Timeout.() -> Unit) = timeout.block()

fun Request.retry(block: Retry.() -> Unit) = retry.block()
