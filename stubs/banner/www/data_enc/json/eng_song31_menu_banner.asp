{"image": "http://www.banner-host.example/banner.png", "android_url": "http://www.banner-host.example/app.html"}
