package com.talvavo.app.domain.motivation
