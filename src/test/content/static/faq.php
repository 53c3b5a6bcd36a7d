<html><body><h1>faq.php</h1></body></html>
