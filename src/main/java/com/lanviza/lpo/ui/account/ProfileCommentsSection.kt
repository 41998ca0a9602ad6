/*
 * Shows the comments section of one user's profile. It loads that profile's comments through the
 * API service and lets the profile owner switch commenting on or off. It lists comments and
 * replies, and it posts new comments or replies and deletes comments after a confirmation dialog.
 * All state lives in remembered values inside ProfileCommentsSection, and every network call runs
 * in its composition scope. A successful post or delete triggers a full reload through
 * loadComments rather than a local edit, while the on/off switch patches the loaded data in place.
 * CommentItem draws one comment and passes reply, delete and profile taps back up through
 * callbacks.
 */
package com.lanviza.lpo.ui.account

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.lanviza.lpo.LpoApiService
import com.lanviza.lpo.network.AddCommentRequest
import com.lanviza.lpo.network.ProfileComment
import com.lanviza.lpo.network.ProfileCommentsResponse
import com.lanviza.lpo.network.ToggleCommentsRequest
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Owns the whole section's state. Each remembered value is created without keys, so when userId
 * changes, the previous profile's list, draft text and reply target stay on screen until the new
 * load replaces commentsData.
 */
@Composable
fun ProfileCommentsSection(
    userId: Int,
    apiService: LpoApiService,
    onUserClick: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    // Coroutines launched here are cancelled when the section leaves the composition, which also
    // stops any load, post or delete still running.
    val scope = rememberCoroutineScope()
    // Starts true so the spinner shows before the first reply arrives. Later reloads also set it,
    // but the spinner only appears while commentsData is still null.
    var isLoading by remember { mutableStateOf(true) }
    // Stays null until the first successful load. If that load fails, only the title is drawn,
    // because both branches below need non-null data.
    var commentsData by remember { mutableStateOf<ProfileCommentsResponse?>(null) }
    
    // Refreshed after each load so avatar cache keys change
    var currentTs by remember { mutableStateOf(System.currentTimeMillis()) }
    // The draft is capped at 200 characters by the text field's change handler.
    var newCommentText by remember { mutableStateOf("") }
    // The reply fields are set together from a comment's reply link and cleared together by the
    // banner's close button or after a successful post. The id is what gets sent, and the name is
    // what decides whether the banner shows.
    var replyToId by remember { mutableStateOf<Int?>(null) }
    var replyToName by remember { mutableStateOf<String?>(null) }
    // Holds the comment that the confirmation dialog will delete.
    var deletingComment by remember { mutableStateOf<ProfileComment?>(null) }
    // True while a post is in flight, so a second tap does not post the comment again.
    var isPosting by remember { mutableStateOf(false) }
    // The running load; a new load cancels it, so an older reply never replaces a newer one.
    var loadJob by remember { mutableStateOf<Job?>(null) }

    // Starts a load, first cancelling any load still running. On failure the exception is dropped
    // and the data shown before stays as it was. Only a successful reply updates commentsData and
    // the avatar timestamp.
    fun loadComments() {
        loadJob?.cancel()
        loadJob = scope.launch {
            try {
                isLoading = true
                commentsData = apiService.getProfileComments(userId)
                // Set only after a successful fetch. CommentItem puts this value in its image
                // cache keys, so every reload makes each avatar load again.
                currentTs = System.currentTimeMillis()
            } catch (e: Exception) {
            } finally {
                isLoading = false
            }
        }
    }

    // Runs once on first composition and again each time userId changes, loading that user's
    // comments.
    LaunchedEffect(userId) {
        loadComments()
    }

    // A non-null comment is what keeps the dialog open.
    if (deletingComment != null) {
        // Both the dismiss action and the cancel button close the dialog by clearing
        // deletingComment. The confirm action reads the id first, because it clears that same
        // state before starting the delete.
        AlertDialog(
            onDismissRequest = { deletingComment = null },
            title = { Text("Удалить комментарий?") },
            text = { Text("Это действие нельзя отменить.") },
            confirmButton = {
                TextButton(
                    onClick = {
                        val idToDel = deletingComment?.id
                        deletingComment = null
                        if (idToDel != null) {
                            // The list reloads only after the delete succeeds. A failed delete is
                            // dropped silently and the comment stays listed.
                            scope.launch {
                                try {
                                    apiService.deleteProfileComment(idToDel)
                                    loadComments()
                                } catch (e: Exception) {
                                }
                            }
                        }
                    }
                ) {
                    Text("Удалить", color = MaterialTheme.colorScheme.error)
                }
            },
            dismissButton = {
                TextButton(onClick = { deletingComment = null }) {
                    Text("Отмена", color = MaterialTheme.colorScheme.primary)
                }
            }
        )
    }

    // Zero elevation and no inner padding, so the card blends into its parent. The horizontal
    // spacing comes from the caller's modifier.
    Card(
        modifier = modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        Column(modifier = Modifier.padding(0.dp)) {
            Text(
                "Комментарии",
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onSurface
            )
            Spacer(modifier = Modifier.height(16.dp))

            // The spinner replaces the content only before any data exists. During a reload the
            // old list stays visible.
            if (isLoading && commentsData == null) {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.CenterHorizontally))
            } else {
                // Copied to a local value so the null check smart-casts. A delegated var property
                // cannot be smart-cast.
                val data = commentsData
                if (data != null) {
                    val isOwner = data.isOwner
                    val commentsEnabled = data.commentsEnabled

                    // isOwner and commentsEnabled both come from the server reply, and this view
                    // does not work them out.
                    if (isOwner) {
                        // Owner privacy toggle
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(MaterialTheme.colorScheme.secondary.copy(alpha = 0.1f), RoundedCornerShape(8.dp))
                                .padding(12.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                "Разрешить оставлять комментарии",
                                style = MaterialTheme.typography.bodyMedium,
                                modifier = Modifier.weight(1f)
                            )
                            // The switch shows the server's value. A tap changes it only after the
                            // toggle request succeeds and the local copy is patched, so on failure
                            // the switch snaps back to its previous position.
                            Switch(
                                checked = commentsEnabled,
                                onCheckedChange = { isChecked ->
                                    scope.launch {
                                        try {
                                            apiService.toggleProfileComments(ToggleCommentsRequest(isChecked))
                                            // Patches commentsData, not the local data snapshot,
                                            // so the loaded list is kept without a reload. If
                                            // commentsData has become null meanwhile, it stays
                                            // null.
                                            commentsData = commentsData?.copy(commentsEnabled = isChecked)
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    }
                                }
                            )
                        }
                        Spacer(modifier = Modifier.height(20.dp))
                    }

                    // With comments disabled, visitors see only this notice. The owner sees only
                    // the switch above, with neither the list nor the posting form.
                    if (!commentsEnabled) {
                        if (!isOwner) {
                            Text(
                                text = "Пользователь ограничил возможность комментировать.",
                                color = Color.Gray,
                                fontStyle = FontStyle.Italic,
                                modifier = Modifier.align(Alignment.CenterHorizontally)
                            )
                        }
                    } else {
                        // Comments list
                        if (data.comments.isEmpty()) {
                            Text(
                                "Комментариев пока нет. Будьте первым!",
                                color = Color.Gray,
                                fontStyle = FontStyle.Italic,
                                modifier = Modifier
                                    .align(Alignment.CenterHorizontally)
                                    .padding(vertical = 16.dp)
                            )
                        } else {
                            // Comments are drawn in the order the server sent them, as one flat
                            // list. Replies differ only by the indent CommentItem gives them.
                            // Every reply and delete callback captures its own comment, and a
                            // divider follows each item, the last included.
                            data.comments.forEach { comment ->
                                CommentItem(
                                    comment = comment,
                                    currentUserId = data.currentUserId,
                                    timestamp = currentTs,
                                    onUserClick = onUserClick,
                                    onReplyClick = {
                                        replyToId = comment.id
                                        replyToName = comment.displayName
                                    },
                                    onDeleteClick = { deletingComment = comment }
                                )
                                Divider(modifier = Modifier.padding(vertical = 12.dp), color = MaterialTheme.colorScheme.secondary.copy(alpha = 0.1f))
                            }
                        }

                        // Posting form
                        Spacer(modifier = Modifier.height(8.dp))
                        // The banner appears whenever a reply name is set. Its square-bottomed
                        // shape joins the text field below, which switches to a square-topped
                        // shape under the same condition.
                        if (replyToName != null) {
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.1f), RoundedCornerShape(topStart = 8.dp, topEnd = 8.dp))
                                    .padding(horizontal = 12.dp, vertical = 6.dp),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(
                                    text = "Ответ: $replyToName",
                                    style = MaterialTheme.typography.labelMedium,
                                    color = MaterialTheme.colorScheme.primary
                                )
                                IconButton(
                                    onClick = {
                                        replyToId = null
                                        replyToName = null
                                    },
                                    modifier = Modifier.size(20.dp)
                                ) {
                                    Text("✕", color = MaterialTheme.colorScheme.error)
                                }
                            }
                        }

                        // Any edit that would take the draft over 200 characters is dropped whole,
                        // not cut short. For example, pasting 15 characters into a 190-character
                        // draft would make 205, so the draft stays at 190.
                        OutlinedTextField(
                            value = newCommentText,
                            onValueChange = { if (it.length <= 200) newCommentText = it },
                            placeholder = { Text(if (replyToId != null) "Ваш ответ..." else "Написать комментарий...", color = Color.Gray, fontSize = 16.sp) },
                            modifier = Modifier.fillMaxWidth(),
                            shape = if (replyToName != null) RoundedCornerShape(bottomStart = 12.dp, bottomEnd = 12.dp, topStart = 0.dp, topEnd = 0.dp) else RoundedCornerShape(12.dp),
                            textStyle = LocalTextStyle.current.copy(fontSize = 16.sp),
                            supportingText = {
                                Text(
                                    text = "${newCommentText.length} / 200",
                                    modifier = Modifier.fillMaxWidth(),
                                    textAlign = TextAlign.End,
                                    color = if (newCommentText.length == 200) MaterialTheme.colorScheme.error else Color.Gray
                                )
                            },
                            minLines = 2
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        // The snapshot textVal is checked and sent, untrimmed.
                        Button(
                            onClick = {
                                val textVal = newCommentText
                                if (textVal.isNotBlank() && !isPosting) {
                                    // Set synchronously before the launch, so a second tap in the
                                    // same frame already sees it and is ignored.
                                    isPosting = true
                                    scope.launch {
                                        try {
                                            // With no reply target, 0 is sent as the parent id,
                                            // and CommentItem treats a parentId that is not above
                                            // 0 as a top-level comment. After success,
                                            // removePrefix drops only the sent snapshot. If "Hi"
                                            // was sent and the field now reads "Hi there", then "
                                            // there" remains. If the start of the draft was edited
                                            // during the post, the prefix no longer matches and
                                            // the whole field stays.
                                            apiService.addProfileComment(userId, AddCommentRequest(textVal, replyToId ?: 0))
                                            // The sent text leaves the form only after the post
                                            // succeeds, and text typed meanwhile stays. On failure
                                            // the text and reply target stay, so the user can send
                                            // again.
                                            newCommentText = newCommentText.removePrefix(textVal)
                                            replyToId = null
                                            replyToName = null
                                            // The new comment appears only through this reload.
                                            // Nothing is added to the local list.
                                            loadComments()
                                        } catch (e: Exception) {
                                        } finally {
                                            // Runs on success, failure and cancellation alike, so
                                            // the send button is enabled again in every case.
                                            isPosting = false
                                        }
                                    }
                                }
                            },
                            modifier = Modifier.align(Alignment.End),
                            enabled = newCommentText.isNotBlank() && !isPosting
                        ) {
                            Text("Отправить")
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one comment as an avatar with a name row, the text and action links. Each user action is
 * handed back to the caller through a callback. Whether the comment is the viewer's own is worked
 * out by comparing authorId with currentUserId. That result makes the avatar and name clickable
 * for others' comments only, and adds a "(Вы)" marker to the viewer's own. Any comment whose
 * parentId is above 0 is indented and gets a smaller avatar, so replies show a single level of
 * nesting whatever their depth. The avatar's cache keys join its URL with the timestamp passed in,
 * so a new timestamp makes the image load again.
 */
@Composable
fun CommentItem(
    comment: ProfileComment,
    currentUserId: Int,
    timestamp: Long,
    onUserClick: (Int) -> Unit,
    onReplyClick: () -> Unit,
    onDeleteClick: () -> Unit
) {
    val isOwn = comment.authorId == currentUserId
    val indentStartPadding = if (comment.parentId > 0) 32.dp else 0.dp

    // The image request builds each cache key as the URL, an underscore and the timestamp. For
    // example, "a.png" with timestamp 1000 gives "a.png_1000", and the next load's timestamp makes
    // a new key, so the avatar is fetched again.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = indentStartPadding),
        verticalAlignment = Alignment.Top
    ) {
        // Avatar
        AsyncImage(
            model = ImageRequest.Builder(LocalContext.current)
                .data(comment.avatarUrl ?: "")
                .crossfade(true)
                .memoryCacheKey("${comment.avatarUrl}_$timestamp")
                .diskCacheKey("${comment.avatarUrl}_$timestamp")
                .build(),
            contentDescription = "Аватар ${comment.displayName}",
            modifier = Modifier
                .size(if (comment.parentId > 0) 30.dp else 40.dp)
                .clip(CircleShape)
                .background(MaterialTheme.colorScheme.secondary.copy(alpha = 0.2f))
                .then(if (!isOwn) Modifier.clickable { onUserClick(comment.authorId) } else Modifier),
            contentScale = ContentScale.Crop
        )

        Spacer(modifier = Modifier.width(12.dp))

        // Takes all the width the avatar and spacer leave, so long names and text wrap inside it.
        Column(modifier = Modifier.weight(1f)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The name opens the author's profile only for others' comments. Own comments get
                // an unstyled name plus the "(Вы)" marker instead.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = comment.displayName,
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = FontWeight.Bold,
                        color = if (!isOwn) MaterialTheme.colorScheme.primary else Color.Unspecified,
                        modifier = if (!isOwn) Modifier.clickable { onUserClick(comment.authorId) } else Modifier
                    )
                    if (isOwn) {
                        Spacer(modifier = Modifier.width(6.dp))
                        Text(
                            text = "(Вы)",
                            style = MaterialTheme.typography.bodyMedium,
                            color = Color.Gray
                        )
                    }
                }

                // The date string is shown exactly as received, with no parsing or formatting
                // here.
                Text(
                    text = comment.date,
                    color = Color.Gray,
                    fontSize = 12.sp
                )
            }

            Spacer(modifier = Modifier.height(4.dp))

            Text(
                text = comment.content,
                style = MaterialTheme.typography.bodyMedium,
                lineHeight = 20.sp
            )

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Every comment can be replied to, own comments and replies included. Replying to
                // a reply makes that reply's id the parent.
                Text(
                    text = "Ответить",
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.primary,
                    modifier = Modifier.clickable { onReplyClick() }
                )
                // The delete link depends only on the server's canDelete flag, not on whether the
                // viewer wrote the comment.
                if (comment.canDelete) {
                    Text(
                        text = "Удалить",
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.error,
                        modifier = Modifier.clickable { onDeleteClick() }
                    )
                }
            }
        }
    }
}
