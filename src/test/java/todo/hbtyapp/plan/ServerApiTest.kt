package todo.hbtyapp.plan

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import todo.hbtyapp.plan.database.TodolistDatabase
import todo.hbtyapp.plan.database.bean.TodoBean
import todo.hbtyapp.plan.network.TodolistNetwork
import todo.hbtyapp.plan.network.TokenSP
import testsupport.StubServer
import org.junit.Rule

/** The server jobs, against the stub server on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class ServerApiTest {
    /**
     * The annotation goes on the getter because JUnit looks for a public member, and a Kotlin
     * property's backing field is private; server is read from the rule once, when the test
     * instance is built.
     */
    @get:Rule val stub = StubServer()
    private val server = stub.server
    private val phone = "13800138000"

    private fun signIn(code: (String?) -> String?) = runBlocking {
        val verifyToken = TodolistNetwork.verify(phone)
        // The code lambda receives the last SMS code the server issued, which may be null, and
        // returns what login sends. Returning it unchanged signs in, and anything else must fail.
        TodolistNetwork.login("sms", verifyToken!!, "", 1, "", "", "imei", "", phone, code(server.lastSmsCode))
    }

    private fun logged() = ShadowLog.getLogs().joinToString("\n") { it.msg }

    @Test fun smsSignInStoresTokenAndUser() {
        val user = signIn { it }
        assertNotNull(user)
        assertTrue(TokenSP.token.isNotEmpty())
        assertEquals(user!!.id, runBlocking { TodolistNetwork.getUserInfo() }!!.data!!.id)
        assertFalse(logged().contains(server.lastSmsCode!!) || logged().contains(phone))
    }

    @Test fun wrongCodeSignsNobodyIn() {
        // Picks a code that differs from the issued one: if the server issued 000000 the lambda
        // sends 111111, otherwise it sends 000000.
        assertNull(signIn { if (it == "000000") "111111" else "000000" })
        assertEquals("", TokenSP.token)
    }

    @Test fun backupComesBackAfterClearingTheDatabase() = runBlocking {
        signIn { it }
        TodolistDatabase.insertTodoBeans(TodoBean(title = "buy milk"), TodoBean(title = "call mum"))
        assertEquals(200, PushRepository.sendPush()!!.code)
        TodolistDatabase.deleteTodoBean(*TodolistDatabase.getAllTodoBeans()!!.toTypedArray())
        assertTrue(TodolistDatabase.getAllTodoBeans()!!.isEmpty())
        assertTrue(SyncRepository.checkSync())
        // Both titles must come back from the backup into the emptied table. They are compared as
        // a set, so row order does not matter.
        assertEquals(setOf("buy milk", "call mum"), TodolistDatabase.getAllTodoBeans()!!.map { it.title }.toSet())
        assertFalse(logged().contains("buy milk"))
    }

    @Test fun pullKeepsATodoChangedHereSinceTheBackup() = runBlocking {
        signIn { it }
        val todo = TodoBean(title = "old", timeUpdate = 100)
        TodolistDatabase.insertTodoBeans(todo)
        PushRepository.sendPush()
        // The local copy now has timeUpdate 200, later than the 100 that was pushed, so the pull
        // must keep the local title new rather than the backup's old.
        TodolistDatabase.updateTodoBean(todo.copy(title = "new", timeUpdate = 200))
        assertTrue(SyncRepository.checkSync())
        assertEquals("new", TodolistDatabase.getTodoById(todo.id)!!.title)
    }

    @Test fun unknownTokenGets401FromSessionCheck() = runBlocking {
        TokenSP.token = "no-such-session"
        // The session check answers 401 for a token the server never issued, and the response
        // object must still be returned rather than null.
        assertEquals(401, SyncRepository.fetchPushResponse()!!.code)
    }

    /** Without the setting that points runs and tests here, the built-in server is reached over https. */
    @Test fun builtInServerAddressIsHttps() {
        AppHolder.kv.removeValueForKey("server_url")
        assertTrue(AppHolder.serverUrl.startsWith("https://"))
    }
}
