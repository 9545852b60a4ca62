/*
 * Defines a fixed palette of top-level Compose colors that components in this package can import,
 * so every screen draws from the same values.
 */
package cn.bravavia.watcher.screens.components

import androidx.compose.ui.graphics.Color

/**
 * Each literal is packed as 0xAARRGGBB, and the leading FF makes every color fully opaque.
 */
val CpBackground = Color(0xFF070A12)

val CpPanel = Color(0xFF111827)

val CpPanelSoft = Color(0xFF1E293B)

val CpBorder = Color(0xFF334155)

val CpBlue = Color(0xFF3B82F6)

val CpBlueDark = Color(0xFF2563EB)

val CpGreen = Color(0xFF10B981)

val CpGreenDark = Color(0xFF064E3B)

val CpAmber = Color(0xFFF59E0B)

val CpAmberDark = Color(0xFF92400E)

val CpRed = Color(0xFFEF4444)

val CpRedDark = Color(0xFF7F1D1D)

val CpText = Color(0xFFF8FAFC)

val CpMuted = Color(0xFF94A3B8)

val CpSubtle = Color(0xFF64748B)

val CpTerminal = Color(0xFF020617)
