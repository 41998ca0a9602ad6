/*
 * Sign-in screen with three forms (login, registration and password reset), chosen by the local
 * mode and all driven by AuthViewModel's authState. Form text lives in remembered state on this
 * screen, and the view model only receives the values when the main button is pressed. One
 * LaunchedEffect reacts to authState. On Success it clears the state and calls onDashboard. On
 * NeedsCompletion it copies the social account's data into the registration form and switches to
 * that form. Error and CheckEmail messages appear above the button, Loading disables both action
 * buttons, and the VK button shows only on the login form.
 */
package com.lanviza.lpo.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.lanviza.lpo.ui.account.ProfileField
import com.lanviza.lpo.ui.theme.LpoAccent
import com.lanviza.lpo.ui.theme.LpoBackground
import com.lanviza.lpo.ui.theme.LpoError
import kotlinx.coroutines.launch

// Какая форма показана: вход, регистрация или восстановление пароля
private enum class AuthMode { LOGIN, REGISTER, RESET }

@Composable
fun LoginScreen(
    viewModel: AuthViewModel,
    onDashboard: () -> Unit,
    onEvents: () -> Unit,
    onLegalDocuments: () -> Unit
) {
    // Each new value reruns the LaunchedEffect below and recomposes the messages and the loading
    // button.
    val authState by viewModel.authState.collectAsState()
    // Used only to launch the VK flow from inside a click handler.
    val scope = rememberCoroutineScope()
    // Every visit starts on the login form; only switchTo and NeedsCompletion change it
    // afterwards.
    var mode by remember { mutableStateOf(AuthMode.LOGIN) }

    // Вход и восстановление делят одно поле логина
    var loginOrEmail by remember { mutableStateOf("") }
    // Kept apart from regPassword, so switching forms never carries a password from one form to
    // the other.
    var loginPassword by remember { mutableStateOf("") }

    // Registration fields keep their text across mode switches; nothing on this screen clears
    // them.
    var regUsername by remember { mutableStateOf("") }
    var regEmail by remember { mutableStateOf("") }
    var regPassword by remember { mutableStateOf("") }
    var regFirstName by remember { mutableStateOf("") }
    var regLastName by remember { mutableStateOf("") }
    // Set when an unknown VK account has to finish registration; sent along with the register call.
    var socialProvider by remember { mutableStateOf<String?>(null) }
    var socialId by remember { mutableStateOf<String?>(null) }

    // Keyed on authState, so it runs once for each new state; any state other than Success and
    // NeedsCompletion needs no action here.
    LaunchedEffect(authState) {
        when (val state = authState) {
            is AuthState.Success -> {
                // Success is cleared before navigating. With the same view model, a later return
                // to this screen then does not find Success again and jump straight back to the
                // dashboard.
                viewModel.resetState()
                onDashboard()
            }
            is AuthState.NeedsCompletion -> {
                // These overwrite whatever was typed into the name and e-mail fields; username and
                // password are left for the user to choose.
                socialProvider = state.provider
                socialId = state.socialId
                regFirstName = state.firstName
                regLastName = state.lastName
                regEmail = state.email
                // Sets mode directly rather than through switchTo, which would wipe the social ids
                // stored just above and reset the state.
                mode = AuthMode.REGISTER
            }
            else -> {}
        }
    }

    // Switching forms drops a leftover message and any unfinished social registration.
    fun switchTo(newMode: AuthMode) {
        // Typed values are kept; only the pending social link is dropped. Example: after a VK
        // prefill, going to login and back to registration keeps the names but hides the banner
        // and passes no social id.
        mode = newMode
        socialProvider = null
        socialId = null
        // Also removes any Error or CheckEmail text, so a message from one form does not show
        // under another.
        viewModel.resetState()
    }

    // Disables both action buttons while a request runs, so a second tap cannot send a duplicate.
    val isLoading = authState is AuthState.Loading

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(LpoBackground)
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(Modifier.height(32.dp))
        Text(
            text = when (mode) {
                AuthMode.LOGIN -> "Вход в аккаунт"
                AuthMode.REGISTER -> "Создание аккаунта"
                AuthMode.RESET -> "Восстановление пароля"
            },
            color = Color.Black,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineSmall
        )
        Spacer(Modifier.height(24.dp))

        // LOGIN and RESET bind the same loginOrEmail, so text typed on one of them is already
        // filled in on the other.
        when (mode) {
            AuthMode.LOGIN -> {
                ProfileField("Логин или e-mail", loginOrEmail) { loginOrEmail = it }
                ProfileField("Пароль", loginPassword, isPassword = true) { loginPassword = it }
            }
            AuthMode.REGISTER -> {
                // The hint shows only while a social registration set up by NeedsCompletion is
                // pending.
                if (socialProvider != null) {
                    Text(
                        text = "Завершите регистрацию: придумайте логин и пароль",
                        modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp),
                        color = LpoAccent,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
                ProfileField("Логин", regUsername) { regUsername = it }
                ProfileField("E-mail", regEmail) { regEmail = it }
                ProfileField("Пароль", regPassword, isPassword = true) { regPassword = it }
                ProfileField("Имя", regFirstName) { regFirstName = it }
                ProfileField("Фамилия", regLastName) { regLastName = it }
            }
            AuthMode.RESET -> {
                Text(
                    text = "Мы отправим ссылку для сброса пароля на вашу почту",
                    modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp),
                    color = Color.Gray,
                    style = MaterialTheme.typography.bodyMedium
                )
                ProfileField("Логин или e-mail", loginOrEmail) { loginOrEmail = it }
            }
        }

        // Сообщения сервера
        when (val state = authState) {
            is AuthState.Error -> Text(
                text = state.message,
                modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                color = LpoError,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium
            )
            is AuthState.CheckEmail -> Text(
                text = state.message,
                modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                color = Color.Black,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium
            )
            else -> {}
        }

        Spacer(Modifier.height(16.dp))
        // One button submits whichever form is showing; the outcome comes back only through
        // authState.
        Button(
            onClick = {
                when (mode) {
                    AuthMode.LOGIN -> viewModel.login(loginOrEmail, loginPassword)
                    // socialProvider and socialId stay null unless NeedsCompletion set them, so a
                    // plain registration passes nulls.
                    AuthMode.REGISTER -> viewModel.register(
                        regUsername, regEmail, regPassword, regFirstName, regLastName,
                        socialProvider = socialProvider,
                        socialId = socialId
                    )
                    // Reset sends the shared login-or-e-mail text, not a separate field.
                    AuthMode.RESET -> viewModel.resetPassword(loginOrEmail)
                }
            },
            enabled = !isLoading,
            modifier = Modifier.fillMaxWidth().height(50.dp),
            colors = ButtonDefaults.buttonColors(containerColor = LpoAccent)
        ) {
            // While authState is Loading, a 24dp white spinner takes the place of the label.
            if (isLoading) {
                CircularProgressIndicator(modifier = Modifier.size(24.dp), color = Color.White, strokeWidth = 2.dp)
            } else {
                Text(
                    text = when (mode) {
                        AuthMode.LOGIN -> "ВОЙТИ"
                        AuthMode.REGISTER -> "ЗАРЕГИСТРИРОВАТЬСЯ"
                        AuthMode.RESET -> "ВОССТАНОВИТЬ"
                    },
                    color = Color.White,
                    fontWeight = FontWeight.Bold
                )
            }
        }

        // VK sign-in and the links to the other forms appear only on the login form; the other two
        // forms get a single way back.
        if (mode == AuthMode.LOGIN) {
            Spacer(Modifier.height(12.dp))
            // The result comes back through the callback into viewModel.socialLogin.
            Button(
                onClick = { scope.launch { authorizeWithVk(VkAuthCallback(viewModel)) } },
                enabled = !isLoading,
                modifier = Modifier.fillMaxWidth().height(50.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF0077FF))
            ) { Text("Войти через VK", color = Color.White) }

            Spacer(Modifier.height(8.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                TextButton(onClick = { switchTo(AuthMode.REGISTER) }) { Text("Регистрация", color = LpoAccent) }
                TextButton(onClick = { switchTo(AuthMode.RESET) }) { Text("Забыли пароль?", color = LpoAccent) }
            }
        } else {
            Spacer(Modifier.height(8.dp))
            // Returns through switchTo, so a pending social registration is dropped on the way.
            TextButton(onClick = { switchTo(AuthMode.LOGIN) }) { Text("Уже есть аккаунт? Войти", color = LpoAccent) }
        }

        Spacer(Modifier.height(32.dp))
        // The events listing and the documents stay reachable without signing in.
        TextButton(onClick = onEvents) { Text("Смотреть афишу", color = Color.Black) }
        TextButton(onClick = onLegalDocuments) { Text("Документы", color = Color.Gray) }
    }
}
