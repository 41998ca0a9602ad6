/*
 * Tests sign-in, registration, password reset and VK sign-in through the login screen, and
 * AuthViewModel errors directly. VK tests pick the VK user id with the lpo.vk.user_id system
 * property, and the After method clears it. authErrors points the client at a server through the
 * lpo.api.base_url property before building each view model. It then waits for authState to leave
 * Loading.
 */
package com.lanviza.lpo

import com.lanviza.lpo.auth.AuthState
import com.lanviza.lpo.auth.AuthViewModel
import com.lanviza.lpo.network.RetrofitClient
import com.lanviza.lpo.network.TokenManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class SignInTest : AppTest() {
    private fun openLogin() {
        launch()
        tap("Профиль")
        waitForText("Вход в аккаунт")
    }

    /**
     * Clears the VK id after each test so one test's choice does not carry into the next.
     */
    @After
    fun vkDefault() { System.clearProperty("lpo.vk.user_id") }

    @Test
    fun signInShowsErrorsThenOpensDashboard() {
        openLogin()
        tap("ВОЙТИ")
        waitForText("Заполните логин и пароль")
        // type takes the field label and the text to enter.
        type("Логин или e-mail", "fox")
        type("Пароль", "wrong")
        tap("ВОЙТИ")
        waitForText("Неверный логин или пароль")
        type("Пароль", "fox12345")
        tap("ВОЙТИ")
        waitForText("Привет, Фокси")
        waitForText("Главная")
        // The token saved on the device must belong to fox on the server.
        assertEquals(server.state.user("fox").id, server.state.byToken(TokenManager(context).getToken())?.id)
    }

    @Test
    fun registerAsksToActivateAndResetSendsLink() {
        openLogin()
        tap("Регистрация")
        waitForText("Создание аккаунта")
        type("Логин", "fennec")
        type("E-mail", "fennec@example.org")
        type("Пароль", "fennec123")
        type("Имя", "Фенек")
        type("Фамилия", "Ушастый")
        tap("ЗАРЕГИСТРИРОВАТЬСЯ")
        waitForText("Почти готово! Мы отправили письмо на fennec@example.org")
        tap("Уже есть аккаунт? Войти")
        tap("Забыли пароль?")
        type("Логин или e-mail", "wolf@example.org")
        tap("ВОССТАНОВИТЬ")
        // The reset message shows the address masked.
        waitForText("Ссылка для сброса пароля отправлена на почту w***@example.org")
    }

    @Test
    fun knownVkAccountSignsIn() {
        // Id 5001 leads to sign-in without registration, so it belongs to an existing account.
        System.setProperty("lpo.vk.user_id", "5001")
        openLogin()
        tap("Войти через VK")
        waitForText("Привет, Фокси")
    }

    @Test
    fun unknownVkAccountCompletesRegistrationAndSignsIn() {
        // Id 5002 belongs to no account, so the app asks to finish registration with the name and
        // e-mail already filled in.
        System.setProperty("lpo.vk.user_id", "5002")
        openLogin()
        tap("Войти через VK")
        waitForText("Завершите регистрацию")
        waitForText("Енот")
        waitForText("raccoon@example.org")
        type("Логин", "raccoon")
        type("Пароль", "raccoon1")
        tap("ЗАРЕГИСТРИРОВАТЬСЯ")
        waitForText("Главная")
        // The new account stays linked to VK id 5002.
        assertEquals("5002", server.state.user("raccoon").vkId)
    }

    /** The view model's answers: no network, blank registration, a refused registration, an unknown login to reset. */
    @Test
    fun authErrors() {
        // The base URL property is set before getApiService so the client targets the chosen
        // server.
        fun vm(url: String = server.baseUrl): AuthViewModel {
            System.setProperty("lpo.api.base_url", url)
            return AuthViewModel(RetrofitClient.getApiService(context), TokenManager(context))
        }
        fun AuthViewModel.result(): AuthState {
            // Waits for a final state instead of reading Loading.
            waitFor { authState.value != AuthState.Loading }
            return authState.value
        }
        assertEquals(AuthState.Error("Проверьте подключение к интернету"),
            vm("http://127.0.0.1:1/wp-json/").apply { login("fox", "fox12345") }.result())
        // An empty last name gives the fill-all-fields error.
        assertEquals(AuthState.Error("Заполните все поля"), vm().apply { register("a", "a@b.c", "123456", "А", "") }.result())
        assertEquals(AuthState.Error("Этот логин уже занят."),
            vm().apply { register("fox", "new@example.org", "123456", "А", "Б") }.result())
        assertEquals(AuthState.Error("Пользователь с таким логином или e-mail не найден."),
            vm().apply { resetPassword("nobody") }.result())
    }
}
