package com.brivenix.app.ui.home
