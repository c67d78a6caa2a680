package com.tencent.qphone.base.remote;

parcelable ToServiceMsg;
