/*
 * Profile settings screen. It loads the user's profile straight from viewModel.apiService and
 * fills the editable fields once. Saves, password changes, VK link or unlink, push toggles and
 * account deletion all go through EditProfileViewModel, and every outcome returns as editState.
 * One LaunchedEffect turns Success or Error into a snackbar and resets the state. After a Success
 * it either signs out following a deletion or bumps reloadKey so the profile is fetched again.
 * Field values, the dialog flag and the push switch are plain remembered state here, and a thin
 * bar covers the top while editState is Loading.
 */
package com.lanviza.lpo.ui.account

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.lanviza.lpo.data.NotificationPrefsManager
import com.lanviza.lpo.network.PasswordUpdateRequest
import com.lanviza.lpo.network.ProfileUpdateRequest
import com.lanviza.lpo.network.UserProfileResponse
import com.lanviza.lpo.ui.theme.LpoAccent
import com.lanviza.lpo.ui.theme.LpoBackground
import kotlinx.coroutines.launch

// Настройки профиля: данные, пароль, VK, уведомления, удаление аккаунта
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EditProfileScreen(
    viewModel: EditProfileViewModel,
    onBack: () -> Unit,
    onSignedOut: () -> Unit,
    onOpenLegalDocs: () -> Unit
) {
    // Needed for the notification preferences manager below.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // One host shared by the Scaffold and by every snackbar launched from this screen.
    val snackbarHostState = remember { SnackbarHostState() }
    val notificationPrefs = remember { NotificationPrefsManager(context) }
    // Outcomes of every change made through the view model arrive here.
    val editState by viewModel.editState.collectAsState()

    // Stays null until a load succeeds; it decides the VK button and whether the form still needs
    // filling.
    var profile by remember { mutableStateOf<UserProfileResponse?>(null) }
    // Bumped after every successful change, so the profile (and with it the VK button) is re-read.
    var reloadKey by remember { mutableIntStateOf(0) }

    // Form values; they are written by the first successful load and by typing, never by later
    // reloads.
    var firstName by remember { mutableStateOf("") }
    var lastName by remember { mutableStateOf("") }
    var badgeName by remember { mutableStateOf("") }
    var species by remember { mutableStateOf("") }
    var socialLink by remember { mutableStateOf("") }
    // Neither password is cleared after a successful change; only the profile reload follows.
    var currentPassword by remember { mutableStateOf("") }
    var newPassword by remember { mutableStateOf("") }
    // Read from the stored preference once, when this screen enters composition.
    var pushEnabled by remember { mutableStateOf(notificationPrefs.isEnabled()) }
    var showDeleteDialog by remember { mutableStateOf(false) }
    var deletePassword by remember { mutableStateOf("") }

    // Keyed on reloadKey: runs once on entry with 0 and again after each increment; an increment
    // during a load cancels that load and starts a new one.
    LaunchedEffect(reloadKey) {
        try {
            // Loaded straight from the API service rather than through editState, so this load
            // never shows the progress bar.
            val loaded = viewModel.apiService.getUserProfile()
            // The form is filled from the first load only; later reloads keep what was typed.
            if (profile == null) {
                // orEmpty turns a missing server value into empty text, which then fails the save
                // check until filled in.
                firstName = loaded.firstName.orEmpty()
                lastName = loaded.lastName.orEmpty()
                badgeName = loaded.badgeName.orEmpty()
                species = loaded.species.orEmpty()
                socialLink = loaded.socialLink.orEmpty()
            }
            // Stored after the fill check, so profile == null above holds only until the first
            // successful load.
            profile = loaded
        } catch (e: Exception) {
            // A failed load leaves the form empty; saving still works.
        }
    }

    // Keyed on editState; states other than Success and Error fall to else and leave only the
    // progress bar.
    LaunchedEffect(editState) {
        when (val state = editState) {
            is EditState.Success -> {
                // Shown from the screen scope: resetState changes the key and would cancel this
                // effect while the snackbar is up.
                scope.launch { EditProfileSuccessSnackbar(snackbarHostState, state).show() }
                // Reset right after launching the snackbar, so the effect does not meet the same
                // Success again.
                viewModel.resetState()
                // Example: a confirmed deletion arrives with isDeleted = true and leaves through
                // onSignedOut without a reload. A profile save instead bumps reloadKey from 0 to 1
                // and re-reads the profile.
                if (state.isDeleted) onSignedOut() else reloadKey++
            }
            is EditState.Error -> {
                scope.launch { EditProfileErrorSnackbar(snackbarHostState, state).show() }
                // Nothing is reloaded after an error, and the typed values remain.
                viewModel.resetState()
            }
            else -> {}
        }
    }

    // The dialog's password starts empty on every opening, because the delete button clears it
    // first.
    if (showDeleteDialog) {
        AlertDialog(
            onDismissRequest = { showDeleteDialog = false },
            title = { Text("Удалить аккаунт?") },
            text = {
                Column {
                    Text("Аккаунт и все его данные будут удалены без возможности восстановления. Введите пароль для подтверждения.")
                    Spacer(Modifier.height(12.dp))
                    // The confirm button is enabled only once this password is non-blank; the
                    // dialog closes before deleteAccount runs, and the result comes back through
                    // editState.
                    OutlinedTextField(
                        value = deletePassword,
                        onValueChange = { deletePassword = it },
                        label = { Text("Пароль") },
                        singleLine = true,
                        visualTransformation = PasswordVisualTransformation(),
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        showDeleteDialog = false
                        viewModel.deleteAccount(deletePassword)
                    },
                    enabled = deletePassword.isNotBlank()
                ) { Text("Удалить", color = MaterialTheme.colorScheme.error) }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteDialog = false }) { Text("Отмена") }
            }
        )
    }

    // The Scaffold hosts the snackbars, and its inner padding keeps the content below the top bar.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text("Настройки профиля", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Назад") }
                },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = LpoBackground, titleContentColor = Color.Black)
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = LpoBackground
    ) { paddingValues ->
        Box(modifier = Modifier.fillMaxSize().padding(paddingValues), contentAlignment = Alignment.TopStart) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 20.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Основные данные
                SectionHeader("Основные данные")
                // The asterisks mark required fields; the save button below checks that all five
                // are non-blank.
                ProfileField("Имя *", firstName) { firstName = it }
                ProfileField("Фамилия *", lastName) { lastName = it }
                ProfileField("Имя на бейдже *", badgeName) { badgeName = it }
                ProfileField("Вид (species) *", species) { species = it }
                ProfileField("Ссылка на соцсеть *", socialLink) { socialLink = it }
                Spacer(Modifier.height(8.dp))
                // Example: species = "  " is blank, so the snackbar shows and no request is sent;
                // updateProfileData runs only when all five fields have text.
                Button(
                    onClick = {
                        if (listOf(firstName, lastName, badgeName, species, socialLink).any { it.isBlank() }) {
                            scope.launch { EmptyFieldsSnackbar(snackbarHostState).show() }
                        } else {
                            // The arguments are positional and must follow ProfileUpdateRequest's
                            // order: first name, last name, badge name, species, social link.
                            viewModel.updateProfileData(ProfileUpdateRequest(firstName, lastName, badgeName, species, socialLink))
                        }
                    },
                    modifier = Modifier.fillMaxWidth().height(50.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = LpoAccent)
                ) { Text("СОХРАНИТЬ", color = Color.White, fontWeight = FontWeight.Bold) }

                SectionDivider()

                // Смена пароля
                SectionHeader("Смена пароля")
                ProfileField("Текущий пароль", currentPassword, isPassword = true) { currentPassword = it }
                ProfileField("Новый пароль", newPassword, isPassword = true) { newPassword = it }
                Spacer(Modifier.height(8.dp))
                // Both passwords must be non-blank before updatePassword is called; no length or
                // match check happens here.
                Button(
                    onClick = {
                        if (currentPassword.isBlank() || newPassword.isBlank()) {
                            scope.launch { EmptyFieldsSnackbarAlt(snackbarHostState).show() }
                        } else {
                            viewModel.updatePassword(PasswordUpdateRequest(currentPassword, newPassword))
                        }
                    },
                    modifier = Modifier.fillMaxWidth().height(50.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = LpoAccent)
                ) { Text("СМЕНИТЬ ПАРОЛЬ", color = Color.White, fontWeight = FontWeight.Bold) }

                SectionDivider()

                // Привязка VK
                SectionHeader("Социальные сети")
                // A profile that is still null, for instance after a failed load, counts as not
                // linked and shows the link button.
                if (profile?.vkLinked == true) {
                    // Unlinks the provider named "vk"; a success bumps reloadKey, and the re-read
                    // profile flips this button.
                    OutlinedButton(
                        onClick = { viewModel.unlinkSocialAccount("vk") },
                        modifier = Modifier.fillMaxWidth().height(50.dp)
                    ) { Text("Отвязать VK", color = LpoAccent) }
                } else {
                    // Starts the VK flow on the screen scope, handing the view model, the scope
                    // and the snackbar host to its callback.
                    Button(
                        onClick = { scope.launch { VkAuthStarter(VkAuthCallback(viewModel, scope, snackbarHostState)).start() } },
                        modifier = Modifier.fillMaxWidth().height(50.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF0077FF))
                    ) { Text("Привязать VK", color = Color.White) }
                }

                SectionDivider()

                // Уведомления
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text("Push-уведомления", color = Color.Black, style = MaterialTheme.typography.bodyLarge)
                    // The switch flips first, then the choice is stored locally and passed to the
                    // view model for the server.
                    Switch(
                        checked = pushEnabled,
                        onCheckedChange = {
                            pushEnabled = it
                            notificationPrefs.setEnabled(it)
                            viewModel.updateFcmTokenOnServer(it)
                        },
                        colors = SwitchDefaults.colors(checkedTrackColor = LpoAccent)
                    )
                }

                SectionDivider()

                // Документы
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onOpenLegalDocs() }
                        .padding(vertical = 12.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text("Документы", color = Color.Black, style = MaterialTheme.typography.bodyLarge)
                    // The arrow is decorative, so it has no content description.
                    Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, tint = Color.Gray)
                }

                SectionDivider()

                // Удаление аккаунта
                TextButton(
                    onClick = {
                        deletePassword = ""
                        showDeleteDialog = true
                    },
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Удалить аккаунт", color = MaterialTheme.colorScheme.error) }
                Spacer(Modifier.height(16.dp))
            }

            // Drawn after the column in the TopStart Box, so the bar overlays the top of the form
            // while a change is in flight.
            if (editState is EditState.Loading) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth(), color = LpoAccent)
            }
        }
    }
}

/**
 * Accent-colored bold title above each settings section.
 */
@Composable
private fun SectionHeader(title: String) {
    Text(
        text = title,
        modifier = Modifier.padding(bottom = 8.dp),
        color = LpoAccent,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.titleMedium
    )
}

/**
 * 24dp of space on each side of a faint divider line.
 */
@Composable
private fun SectionDivider() {
    Spacer(Modifier.height(24.dp))
    HorizontalDivider(color = Color.LightGray.copy(alpha = 0.5f))
    Spacer(Modifier.height(24.dp))
}

/**
 * Single-line outlined field, also used by the login screen; isPassword only masks what is drawn,
 * and the value passed on is unchanged.
 */
@Composable
internal fun ProfileField(label: String, value: String, isPassword: Boolean = false, onValueChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = true,
        visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
        modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp)
    )
}
