package com.lanviza.lpo

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import org.junit.Test

/**
 * The app's start for a person at the keyboard (not run with the tests): the stand-in site on
 * this machine, MainActivity from the launcher intent, then the texts the screen shows.
 */
class LaunchApp : AppTest() {
    @Test
    fun start() {
        println("Stand-in site: ${server.baseUrl}")
        launch()
        printScreen("Splash")
        waitForText("Скоро")
        printScreen("Main screen")
    }

    private fun printScreen(title: String) {
        println("== $title")
        compose.onAllNodes(isRoot()).fetchSemanticsNodes().forEach { root ->
            fun walk(node: androidx.compose.ui.semantics.SemanticsNode) {
                node.config.getOrNull(SemanticsProperties.Text)?.forEach { println(it.text) }
                node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { println("[$it]") }
                node.children.forEach { walk(it) }
            }
            walk(root)
        }
    }
}
