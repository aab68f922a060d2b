@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import java.io.File

/**
 * Walks this file tree in the given [direction].
 *
 * @param direction walk direction, top-down by default.
 *
 * @see FileTreeWalk
 */
fun File.walk(direction: FileWalkDirection = FileWalkDirection.TOP_DOWN): FileTreeWalk =
    FileTreeWalk(this, direction)

/**
 * Walks this file tree bottom-up.
 *
 * @see FileTreeWalk
 */
fun File.walkBottomUp(): FileTreeWalk =
    walk(FileWalkDirection.BOTTOM_UP)

/**
 * Walks this file tree top-down.
 *
 * @see FileTreeWalk
 */
fun File.walkTopDown(): FileTreeWalk =
    walk(FileWalkDirection.TOP_DOWN)
