package com.talvavo.app.core.theme

import androidx.compose.material3.Typography

/**
 * Material 3 default type scale; screens set their own sizes and weights where they differ.
 */
val AegisTypography = Typography()
